/*
 * Declares attach, which binds a parser to a context and host.
 */
package okhttp3.httpdns;

import android.content.Context;

public interface Parser {
  Parser attach(Context context, String host);
}
