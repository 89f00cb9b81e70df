// Stand-in for the mtop gateway SDK's MtopContext: the request a before-filter sees (and may change).
package mtopsdk.framework.domain;

import mtopsdk.mtop.domain.MtopRequest;

public class MtopContext {

    public MtopRequest mtopRequest;

    public MtopContext(MtopRequest mtopRequest) {
        this.mtopRequest = mtopRequest;
    }
}
