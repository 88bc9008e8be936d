package app.text;

/**
 * Returns each line unchanged; used when the new indent is empty.
 */
final class IdentityLineMapper extends f7.m_2<String> implements e7.l_2<String, String> {
    public static final IdentityLineMapper INSTANCE = new IdentityLineMapper();

    IdentityLineMapper() {
        super(1);
    }

    @Override
    public final String j(String line) {
        f7.l_2.e(line, "line");
        return line;
    }
}
