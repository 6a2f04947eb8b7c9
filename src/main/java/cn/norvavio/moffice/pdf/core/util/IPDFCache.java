/*
 * Declares a generic cache type holding only a nested closer type, both without members.
 */
package cn.norvavio.moffice.pdf.core.util;

public interface IPDFCache<E> {
    public interface ICloser<E> {
    }
}
