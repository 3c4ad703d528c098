/*
 * Declares no methods and serves only as a marker type.
 */
package app.audio.jitter;

public interface AudioListener {

}
