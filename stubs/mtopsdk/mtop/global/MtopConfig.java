// Stand-in for the mtop gateway SDK's MtopConfig: the channel id (ttid) and the filters run before each request.
package mtopsdk.mtop.global;

import mtopsdk.framework.manager.FilterManager;
import mtopsdk.mtop.domain.EnvModeEnum;

public class MtopConfig {

    public String ttid;
    public volatile EnvModeEnum envMode = EnvModeEnum.ONLINE;
    public final FilterManager filterManager = new FilterManager();
}
