/*
 * Declares no methods, so implementing it adds no callback contract.
 */
package de.meldalio.mds.mbp.ui.listener;

public interface OnPolaroidClickListener {

}
