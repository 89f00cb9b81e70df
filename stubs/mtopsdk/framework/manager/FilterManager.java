// Stand-in for the mtop gateway SDK's filter manager: the before-filters run, in order, on each request.
package mtopsdk.framework.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mtopsdk.framework.domain.MtopContext;
import mtopsdk.framework.filter.IBeforeFilter;

public class FilterManager {

    private final List<IBeforeFilter> beforeFilters = new CopyOnWriteArrayList<>();

    public void addBefore(IBeforeFilter filter) {
        beforeFilters.add(filter);
    }

    /** @return false when a filter said STOP */
    public boolean runBefore(MtopContext context) {
        for (IBeforeFilter filter : beforeFilters) {
            if (IBeforeFilter.STOP.equals(filter.doBefore(context))) {
                return false;
            }
        }
        return true;
    }
}
