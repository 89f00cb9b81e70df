// Stand-in for the mtop gateway SDK's IBeforeFilter: runs before a request is sent; "STOP" ends the request there,
// "CONTINUE" goes on.
package mtopsdk.framework.filter;

import mtopsdk.framework.domain.MtopContext;

public interface IBeforeFilter {

    String STOP = "STOP";
    String CONTINUE = "CONTINUE";

    String doBefore(MtopContext mtopContext);

    String getName();
}
