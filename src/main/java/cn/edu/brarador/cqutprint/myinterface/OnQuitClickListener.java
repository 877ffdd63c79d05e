package cn.edu.brarador.cqutprint.myinterface;

/**
 * Told when the user taps "quit" (sign out) in the settings.
 */
public interface OnQuitClickListener {
    void onQuitClick();
}
