package com.cysaren.cz.columns.exercise;

/**
 * The word to complete on the word-fill page (type 14). pattern is the word with "_" for each
 * missing letter ("b__k"), answer the whole word ("book"), input the pattern as filled so far.
 * mode is the last way it was rendered: -1 not yet, 0 while typing, 1 marked.
 */
public final class BlankState {
    public String pattern;
    public String answer;
    public String input;
    public int mode = -1;

    /**
     * HTML of the input. Mode 0 highlights every position that was a blank in the pattern; mode 1
     * marks those positions green when they match the answer and red otherwise.
     */
    public final String render(int mode) {
        this.mode = mode;
        StringBuilder sb = new StringBuilder();
        int len = input == null ? 0 : input.length();
        for (int i = 0; i < len; i++) {
            String c = input.substring(i, i + 1);
            boolean blank = pattern != null && i < pattern.length() && pattern.charAt(i) == '_';
            if (!blank) {
                sb.append(c);
            } else if (mode == 0) {
                sb.append("<span style=\"background-color: #BDFD60;\">").append(c).append("</span>");
            } else {
                boolean right = answer != null && i < answer.length() && answer.charAt(i) == input.charAt(i);
                sb.append(right ? "<font color=\"#00A000\">" : "<font color=\"#E00000\">").append(c).append("</font>");
            }
        }
        return sb.toString();
    }

    /** Puts the letter in the first position still blank; false when none is left. */
    public final boolean fill(String letter) {
        int pos = input.indexOf('_');
        if (pos < 0) {
            return false;
        }
        input = input.substring(0, pos) + letter + input.substring(pos + 1);
        return true;
    }

    /** Empties the last filled blank; false when nothing is filled. */
    public final boolean deleteLast() {
        for (int i = input.length() - 1; i >= 0; i--) {
            if (i < pattern.length() && pattern.charAt(i) == '_' && input.charAt(i) != '_') {
                input = input.substring(0, i) + "_" + input.substring(i + 1);
                return true;
            }
        }
        return false;
    }
}
