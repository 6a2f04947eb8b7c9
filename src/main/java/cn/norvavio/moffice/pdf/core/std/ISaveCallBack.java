/*
 * Marker interface with no methods; implementing it adds no obligations.
 */
package cn.norvavio.moffice.pdf.core.std;

public interface ISaveCallBack {
}
