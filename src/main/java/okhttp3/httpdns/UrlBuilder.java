/*
 * Builds a URL by collecting query parameters, sorting them by key, UTF-8 URL-encoding each value
 * and appending the result to a base URL. Callers chain of(), addParam() and build(); each builder
 * owns its own mutable parameter list.
 */
package okhttp3.httpdns;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class UrlBuilder {
  @SuppressWarnings("SuspiciousNameCombination")
  private final static Comparator<Pair<String, String>> sortComparator = new Comparator<Pair<String, String>>() {
    @Override public int compare(Pair<String, String> p1, Pair<String, String> p2) {
      if (p1 == p2) return 0;
      if (p1 == null) return -1;
      if (p2 == null) return 1;
      String k1 = p1.first;
      String k2 = p2.first;
      if (k1 == null || k1.length() == 0) {
        return -1;
      }
      if (k2 == null || k2.length() == 0) {
        return 1;
      }
      return k1.compareTo(k2);
    }
  };
  private final String baseUrl;
  private final List<Pair<String, String>> params = new ArrayList<>();

  /**
   * Joins with ?, & or nothing: x gives x?q, x?a=1 gives x?a=1&q, and x?a=1& gives x?a=1&q.
   */
  private static String appendQuery(String url, String query) {
    if (url.contains("?")) {
      if (url.endsWith("&")) {
        return url + query;
      }
      return url + "&" + query;
    }
    return url + "?" + query;
  }

  UrlBuilder(String url) {
    this.baseUrl = url;
  }

  public static UrlBuilder of(String url) {
    return new UrlBuilder(url);
  }

  public final UrlBuilder addParam(String key, long value) {
    if (key != null && key.length() > 0) {
      params.add(new Pair<>(key, String.valueOf(value)));
    }
    return this;
  }

  /**
   * A null or empty key is dropped silently; the value is stored as given and encoded only in
   * build.
   */
  public final UrlBuilder addParam(String key, String value) {
    if (key != null && key.length() > 0) {
      params.add(new Pair<>(key, value));
    }
    return this;
  }

  /**
   * Without parameters the base URL comes back unchanged; keys are written unencoded and a null or
   * empty value yields key=. For example addParam(dn, h) then addParam(did, x y) builds
   * did=x+y&dn=h.
   */
  public String build() {
    if (params.isEmpty()) {
      return baseUrl;
    }
    Collections.sort(params, sortComparator);
    StringBuilder builder = new StringBuilder();
    try {
      for (Pair<String, String> item : params) {
        if (builder.length() > 0) {
          builder.append("&");
        }
        if (item.second != null && item.second.length() > 0) {
          builder.append(item.first).append("=")
              .append(URLEncoder.encode(item.second, "UTF-8"));
        } else {
          builder.append(item.first).append("=");
        }
      }
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    return appendQuery(baseUrl, builder.toString());
  }
}
