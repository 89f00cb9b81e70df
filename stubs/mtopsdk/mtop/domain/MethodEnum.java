// Stand-in for the mtop gateway SDK's request methods. The stand-in always POSTs the data as JSON to the gateway;
// the method is kept on the request.
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET,
    POST
}
