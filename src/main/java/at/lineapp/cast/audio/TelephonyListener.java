package at.lineapp.cast.audio;

/**
 * Holds no behaviour yet; it is an empty placeholder type.
 */
public class TelephonyListener {

}
