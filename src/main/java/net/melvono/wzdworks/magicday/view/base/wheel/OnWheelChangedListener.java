package net.melvono.wzdworks.magicday.view.base.wheel;

/**
 * picker 값을 수정할 때 변경된 정보를 listener에게 알려주기 위한 listener.
 */

public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changes
     *
     * @param wheel wheel的实例.
     * @param oldValue 旧的值
     * @param newValue  新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

}   // end of OnWheelChangedListener
