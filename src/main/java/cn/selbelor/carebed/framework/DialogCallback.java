package cn.selbelor.carebed.framework;

/**
 * Generic callback: type tells what happened, args carry extra values (e.g. a position).
 */
public interface DialogCallback {
    /**
     * The types used here are -1 for delete and 1 for finished or confirmed.
     */
    void onCallBack(int type, Object... args);
}
