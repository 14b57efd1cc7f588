// Stand-in for the JMS host that the spell service joins: a few-line launcher that starts Apache
// ActiveMQ's own broker (BrokerService, from activemq-broker) on the broker URL setting, without
// persistence, until the process is ended. Run it from the root after the build:
//   java -cp "target/classes:target/dependency/*" stubs/Broker.java
import de.zenlatro.config.local.Config;

import org.apache.activemq.broker.BrokerService;

public class Broker {
	public static void main(String[] args) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(Config.GetBrokerUrl());
		broker.start();
		broker.waitUntilStopped();
	}
}
