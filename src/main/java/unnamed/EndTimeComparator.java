/*
 * Orders floor plans by end time by passing both getEndTime values to StringUtil.compare.
 */
package unnamed;

import com.garvinex.common.json.SwFloorPlan;

import java.util.Comparator;

final class EndTimeComparator implements Comparator<SwFloorPlan>
{
    @Override
    public int compare(SwFloorPlan fp0, SwFloorPlan fp1)
    {
        return StringUtil.compare(fp0.getEndTime(), fp1.getEndTime());
    }
}
