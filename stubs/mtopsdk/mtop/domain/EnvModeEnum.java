// Stand-in for the mtop gateway SDK's environments; the gateway address is the setting iot.mtop.base whatever the mode.
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE,
    PREPARE,
    TEST,
    TEST_SANDBOX
}
