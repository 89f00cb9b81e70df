// Stand-in for the mtop gateway SDK's IRemoteBaseListener: an IRemoteListener that is told system errors (gateway not
// reached, FAIL_SYS_* answers, expired session) apart from business errors.
package com.taobao.tao.remotebusiness;

import mtopsdk.mtop.domain.MtopResponse;

public interface IRemoteBaseListener extends IRemoteListener {

    void onSystemError(int requestType, MtopResponse response, Object requestContext);
}
