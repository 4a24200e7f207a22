/*
 * Adapts ViewCompatDelegate onto FlagHelper and holds no state of its own: each of the six
 * overrides passes its object and argument straight through, and returns FlagHelper's result
 * unchanged.
 */
package unnamed;

/**
 * Implements the delegate by forwarding each call to FlagHelper.
 */
class BaBridge extends ViewCompatDelegate {

  @Override
  public boolean isEnabled(Object clipFrame) {
    return FlagHelper.isEnabled(clipFrame);
  }

  @Override
  public void setEnabled(Object clipFrame, boolean set) {
    FlagHelper.setEnabled(clipFrame, set);
  }

  @Override
  public boolean isSet(Object clipFrame) {
    return FlagHelper.isSet(clipFrame);
  }

  @Override
  public void setSet(Object clipFrame, boolean set) {
    FlagHelper.setSet(clipFrame, set);
  }

  @Override
  public void setValue(Object clipFrame, int value) {
    FlagHelper.setValue(clipFrame, value);
  }

  @Override
  public int getValue(Object clipFrame) {
    return FlagHelper.getValue(clipFrame);
  }
}
