/*
 * Maps each line to itself and rejects a null line.
 */
package app.text;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IdentityLineMapper extends Lambda<String> implements Function1<String, String> {
    /**
     * A single shared instance, which indentPrefixMapper returns when the prefix is empty.
     */
    public static final IdentityLineMapper INSTANCE = new IdentityLineMapper();

    IdentityLineMapper() {
        super(1);
    }

    @Override
    public final String invoke(String line) {
        Intrinsics.checkNotNullParameter(line, "line");
        return line;
    }
}
