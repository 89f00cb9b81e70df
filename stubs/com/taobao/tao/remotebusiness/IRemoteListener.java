// Stand-in for the mtop gateway SDK's IRemoteListener: the answer of a gateway call (see MtopBusiness). requestType is
// the flag the caller passed to startRequest; requestContext is null here.
package com.taobao.tao.remotebusiness;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public interface IRemoteListener {

    void onSuccess(int requestType, MtopResponse response, BaseOutDo outDo, Object requestContext);

    void onError(int requestType, MtopResponse response, Object requestContext);
}
