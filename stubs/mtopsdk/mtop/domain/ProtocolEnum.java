// Stand-in for the mtop gateway SDK's protocols; the scheme comes from the setting iot.mtop.base.
package mtopsdk.mtop.domain;

public enum ProtocolEnum {
    HTTP,
    HTTPSECURE
}
