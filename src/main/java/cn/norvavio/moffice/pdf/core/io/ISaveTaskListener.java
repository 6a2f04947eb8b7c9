/*
 * Marker interface with no methods, so implementing it adds no obligations.
 */
package cn.norvavio.moffice.pdf.core.io;

public interface ISaveTaskListener {
}
