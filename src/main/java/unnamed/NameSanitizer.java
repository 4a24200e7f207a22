package unnamed;

/** Very strict rendering of user names. */
final class NameSanitizer implements Sanitizer {
    @Override
    public String sanitize(final String username) {
        // A null username throws NullPointerException here.
        final StringBuilder sb = new StringBuilder(username.length());

        final int N = username.length();

        // discard leading whitespace
        // no more than 1 space between all words
        // strictly allow only letters, digits, whitespace and _ - ! ? .
        // and no more than 2 identical non-digit characters in a row

        boolean first = true;
        boolean wasWspace = false;
        // Counts the current run of case-insensitively identical non-digit characters.
        int tripeDetector = 0;
        char lastChar = '\0';

        for (int i = 0; i < N; i++) {
            char cc = username.charAt(i);
            final boolean isspace = Character.isWhitespace(cc);

            // discard leading, duplicate
            if (first && isspace) continue;
            // wasWspace is only updated for accepted characters, so spaces around a dropped symbol
            // still collapse to one.
            if (wasWspace && isspace) continue;

            // normalize whitespace
            if (isspace) cc = ' ';

            // Java is Unicode so these auto-cover more than latin
            final boolean isAlpha = Character.isLetter(cc);
            final boolean isNum = Character.isDigit(cc);
            final boolean isSymbol = cc == '_' || cc == '-' || cc == '!' || cc == '?' || cc == '.';
            if (!(isAlpha || isNum || isspace || isSymbol)) continue;

            // do not allow TRIPE
            if (!isNum && Character.toLowerCase(cc) == Character.toLowerCase(lastChar)) {
                if (tripeDetector == 2) continue; // discard 3rd identical
                ++tripeDetector;
            }
            else {
                tripeDetector = 1;
                lastChar = cc;
            }

            // persist accepted character
            sb.append(cc);
            wasWspace = isspace;
            first = false;
        }

        // A single trailing space can remain; only leading and repeated whitespace is removed.
        return sb.toString();
    }
}
