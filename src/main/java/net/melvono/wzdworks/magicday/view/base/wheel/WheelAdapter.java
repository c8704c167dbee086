package net.melvono.wzdworks.magicday.view.base.wheel;

/**
 * picker에서 사용되는 adapter 소스를 위한 interface 제공 클래스.
 */

public interface WheelAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */

    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     *	wheel에서 보일 수 있는 최대 길이를 얻어 오기 위한 함수.
     * @return wheel의 최대 문자열 길이.
     *         없으면 0이나 음수를 리턴.
     */

    int getMaximumLength();

}   // end of WheelAdapter
