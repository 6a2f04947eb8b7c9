/*
 * Marker type with no methods, for typing drive-link information.
 */
package com.norvavio.mail.analysis.card.link.drive;

public interface DriveInfo {
}
