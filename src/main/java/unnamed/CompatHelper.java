/*
 * Implements BaseHelper by passing build and matches unchanged to the static HelperUtil methods.
 */
package unnamed;

class CompatHelper extends BaseHelper
  {
    @Override
    public Object build(int charCount, CharSequence items)
      {
        return HelperUtil.build(charCount, items);
      }

    @Override
    public boolean matches(Object left, Object right)
      {
        return HelperUtil.matches(left, right);
      }
  }
