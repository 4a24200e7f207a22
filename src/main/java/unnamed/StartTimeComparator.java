/*
 * Orders floor plans by start time by passing both getTStart values to StringUtil.compare.
 */
package unnamed;

import com.garvinex.common.json.SwFloorPlan;

import java.util.Comparator;

final class StartTimeComparator implements Comparator<SwFloorPlan>
{
    @Override
    public int compare(SwFloorPlan p1, SwFloorPlan p2)
    {
        return StringUtil.compare(p1.getTStart(), p2.getTStart());
    }
}
