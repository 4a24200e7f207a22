/*
 * Builds one AttackType from the headers and values of each parsed CSV row.
 */
package unnamed;

final class AttackLoader implements CsvRowListener {

  @Override
  public void onRow(String[] headers, String[] values) {
    new AttackType(headers, values);
  }

}
