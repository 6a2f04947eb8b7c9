/*
 * Empty generic interface that declares only a type parameter, no methods.
 */
package com.sybetro.library.track;

public interface ITrackApi<T> {
}
