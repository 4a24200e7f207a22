/*
 * A value describer that delegates every value to Describer.describe.
 */
package unnamed;

class ObjectDescriber extends ValueDescriber
{
	ObjectDescriber() {}

    @Override
    public String describe(Object value)
    {
        return Describer.describe(value);
    }
}
