package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.regex.Pattern;

public class CsvReader {
    private static Logger log = new Logger(CsvReader.class);
    /**
     * Not used anywhere in this class.
     */
    private static Pattern sectionPattern = Pattern.compile("(^\"?##.*?)(^\"?##.*)");

    /**
     * Reads the first logical line as headers, then reports each later line to the listener. The
     * listener gets the same headers and values arrays every time, and values is overwritten for
     * the next row. IO errors are logged, not thrown, and the reader is always closed.
     */
    public static void parse(InputStream in, CsvRowListener rowListener) {
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 65536);
        try {
            // first line holds the column headers
            String line = readLogicalLine(r);
            // Slot count is taken from a plain comma split of the header line.
            String[] headers = new String[line.split(",", -1).length];
            splitCsvLine(line, headers);
            String[] values = new String[headers.length];
            while ((line = readLogicalLine(r)) != null) {
                splitCsvLine(line, values);
                rowListener.onRow(headers, values);
            }
        } catch (IOException e) {
            log.error("Got IOException while parsing csv", e);
        } finally {
            try {
                r.close();
            } catch (IOException e2) {
            }
        }

    }

    /**
     * Returns the next line that is neither SUB-prefixed nor a quoted comment, or null at end of
     * stream.
     */
    private static String readLogicalLine(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // skip lines starting with the SUB control char (26)
            if (line.length() > 0 && line.charAt(0) == 26) {
                continue;
            }
            // skip comment lines starting with a quoted '#'
            if (line.startsWith("\"#")) {
                continue;
            }
            return line;
        }
        return null;
    }

    /**
     * Split a CSV line into quoted/comma-separated tokens.
     *
     * @param line   the line to split
     * @param tokens the array to update, slots are filled with unquoted strings
     * @return the same array reference
     */
    public static String[] splitCsvLine(String line, String[] tokens) throws IOException {
        {
            int index = 0;
            int begin = 0;
            // Using <= gives a line ending in a comma a final empty token, and gives an empty line
            // one empty token.
            while (begin <= line.length()) {
                String token;
                int last;
                int chr = '\0'; // nul will never appear in a csv line
                if (begin < line.length() && line.charAt(begin) == '"') {
                    ++begin;
                    last = begin;
                    token = "";
                    // Inside quotes, a doubled quote adds one literal quote and scanning goes on.
                    // For example, "a""b" yields a"b.
                    for (boolean quoted = true; quoted; /* ends when no doubled quote follows */) {
                        last = line.indexOf("\"", last);
                        if (last == -1) {
                            throw new IOException("Unterminated quote: " + line);
                        }
                        token += line.substring(begin, last);
                        ++last;
                        if (last < line.length()) {
                            chr = line.charAt(last);
                        } else {
                            // NUL stands for end of line, so a closing quote at the very end is
                            // accepted.
                            chr = '\0';
                        }
                        ++last;
                        if (chr == '"') {
                            token += "\"";
                            begin = last;
                        } else {
                            quoted = false;
                        }
                    }
                    if (chr != ',' && chr != '\0') {
                        throw new IOException("Expected comma/EOL after closing quote: " + line);
                    }
                } else {
                    last = line.indexOf(",", begin);
                    if (last == -1) {
                        token = line.substring(begin);
                        // One past the end, so the outer loop stops after this last token.
                        last = line.length() + 1;
                    } else {
                        token = line.substring(begin, last);
                        ++last;
                    }
                }
                // Fills slots from 0. Slots past the last token are emptied below.
                // Tokens beyond the end of the array are dropped.
                if (index < tokens.length) {
                    tokens[index++] = token;
                }
                begin = last;
            }
            Arrays.fill(tokens, index, tokens.length, "");
            return tokens;
        }
    }

}
