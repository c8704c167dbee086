package net.melvono.wzdworks.magicday.view.base.wheel;

/**
 * picker를 클릭할 때 현재 선택된 picker에 대해서 listener 객체에게 알려주기 위한 listner.
 */

public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel wheel view
     * @param itemIndex index of clicked item
     */

    void onItemClicked(WheelView wheel, int itemIndex);

}   // end of OnWheelClickedListener
