// Stand-in for the mtop gateway SDK's RemoteBusiness: the same call as MtopBusiness, built from an MtopRequest.
package com.taobao.tao.remotebusiness;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;

public class RemoteBusiness extends MtopBusiness {

    protected RemoteBusiness(MtopRequest request, String ttid) {
        super(request, ttid);
    }

    public static RemoteBusiness build(MtopRequest request, String ttid) {
        return new RemoteBusiness(request, ttid);
    }

    public static RemoteBusiness build(IMTOPDataObject request, String ttid) {
        return new RemoteBusiness(toMtopRequest(request), ttid);
    }
}
