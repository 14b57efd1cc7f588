package de.zenlatro.jpa.selftest;

/**
 * The parameters of a service's self test, as a service gives them to its base. SpellService has
 * none (GetSelfTest returns null) and nothing reads them, so the type holds no members.
 */
public class SelfTestParam {
}
