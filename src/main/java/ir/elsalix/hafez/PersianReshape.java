package ir.elsalix.hafez;

/**
 * Turns the Persian and Arabic letters of a text into their joined forms (isolated, final,
 * initial or medial) and lam-alef into its ligature, so that a view that draws the letters one by
 * one still joins them. Other characters, markup and line breaks stay as they are.
 */
public class PersianReshape {

	/**
	 * Each row: a letter, its isolated form and how many forms follow that one in order (isolated,
	 * final, initial, medial). A letter with two forms joins only to the letter before it; hamza,
	 * with one, joins to none.
	 */
	private static final int[][] LETTERS = {
			{ 0x0621, 0xFE80, 1 }, { 0x0622, 0xFE81, 2 }, { 0x0623, 0xFE83, 2 }, { 0x0624, 0xFE85, 2 },
			{ 0x0625, 0xFE87, 2 }, { 0x0626, 0xFE89, 4 }, { 0x0627, 0xFE8D, 2 }, { 0x0628, 0xFE8F, 4 },
			{ 0x0629, 0xFE93, 2 }, { 0x062A, 0xFE95, 4 }, { 0x062B, 0xFE99, 4 }, { 0x062C, 0xFE9D, 4 },
			{ 0x062D, 0xFEA1, 4 }, { 0x062E, 0xFEA5, 4 }, { 0x062F, 0xFEA9, 2 }, { 0x0630, 0xFEAB, 2 },
			{ 0x0631, 0xFEAD, 2 }, { 0x0632, 0xFEAF, 2 }, { 0x0633, 0xFEB1, 4 }, { 0x0634, 0xFEB5, 4 },
			{ 0x0635, 0xFEB9, 4 }, { 0x0636, 0xFEBD, 4 }, { 0x0637, 0xFEC1, 4 }, { 0x0638, 0xFEC5, 4 },
			{ 0x0639, 0xFEC9, 4 }, { 0x063A, 0xFECD, 4 }, { 0x0641, 0xFED1, 4 }, { 0x0642, 0xFED5, 4 },
			{ 0x0643, 0xFED9, 4 }, { 0x0644, 0xFEDD, 4 }, { 0x0645, 0xFEE1, 4 }, { 0x0646, 0xFEE5, 4 },
			{ 0x0647, 0xFEE9, 4 }, { 0x0648, 0xFEED, 2 }, { 0x0649, 0xFEEF, 2 }, { 0x064A, 0xFEF1, 4 },
			{ 0x067E, 0xFB56, 4 }, { 0x0686, 0xFB7A, 4 }, { 0x0698, 0xFB8A, 2 }, { 0x06A9, 0xFB8E, 4 },
			{ 0x06AF, 0xFB92, 4 }, { 0x06CC, 0xFBFC, 4 } };

	/** Alef with madda, hamza above, hamza below and plain alef, and their ligatures with lam. */
	private static final String ALEFS = "\u0622\u0623\u0625\u0627";
	private static final String LAM_ALEFS = "\uFEF5\uFEF7\uFEF9\uFEFB";
	private static final char LAM = '\u0644';
	private static final char TATWEEL = '\u0640';

	private static int[] letter(char c) {
		// Linear search of the table. Returns null for any char not in it, and reshape copies such
		// a char unchanged.
		for (int[] row : LETTERS)
			if (row[0] == c)
				return row;
		return null;
	}

	/** Harakat and the superscript alef sit on a letter and leave its joining as it is. */
	private static boolean transparent(char c) {
		return (c >= '\u064B' && c <= '\u065F') || c == '\u0670';
	}

	/** The nearest character before (step -1) or after (step 1) i that is not transparent. */
	private static char neighbour(String text, int i, int step) {
		// Transparent marks are skipped in both directions. Past either end this returns 0, which
		// joins to nothing.
		for (int j = i + step; j >= 0 && j < text.length(); j += step)
			if (!transparent(text.charAt(j)))
				return text.charAt(j);
		return 0;
	}

	/** Whether c joins to the letter after it. */
	private static boolean joinsNext(char c) {
		int[] row = letter(c);
		// Only four-form letters and tatweel have initial and medial forms, so only they reach
		// forward.
		return c == TATWEEL || (row != null && row[2] == 4);
	}

	/** Whether c joins to the letter before it. */
	private static boolean joinsPrevious(char c) {
		int[] row = letter(c);
		return c == TATWEEL || (row != null && row[2] > 1);
	}

	public static String reshape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int[] row = letter(c);
			if (row == null) {
				out.append(c);
				continue;
			}
			boolean afterJoiner = joinsNext(neighbour(text, i, -1));
			char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
			// The ligature forms only when an alef follows the lam directly. Its index follows
			// ALEFS order, and +1 is its final form: after beh, lam with plain alef gives FEFC
			// instead of FEFB.
			if (c == LAM && ALEFS.indexOf(next) >= 0) {
				out.append((char) (LAM_ALEFS.charAt(ALEFS.indexOf(next)) + (afterJoiner ? 1 : 0)));
				// Skips the alef. The next letter then finds the alef as its neighbour, which
				// never joins forward, so that letter does not join the ligature.
				i++;
				continue;
			}
			boolean beforeJoiner = row[2] == 4 && joinsPrevious(neighbour(text, i, 1));
			// Offsets from the isolated form are 0 isolated, 1 final, 2 initial and 3 medial. Beh
			// between two joiners gives FE8F + 3 = FE92. Hamza, with one form, stays isolated.
			int form = afterJoiner && row[2] > 1 ? (beforeJoiner ? 3 : 1) : (beforeJoiner ? 2 : 0);
			out.append((char) (row[1] + form));
		}
		return out.toString();
	}
}
