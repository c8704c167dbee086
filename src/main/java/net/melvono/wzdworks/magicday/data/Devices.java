/*
 * Plain data holder for a status flag, a message and one nested Device record, all kept in public
 * mutable fields.
 */
package net.melvono.wzdworks.magicday.data;

public class Devices {
    public boolean status;
    public String msg;
    public Device device;

    /**
     * Non-static inner class, so creating a Device needs an enclosing Devices instance.
     */
    public class Device {
        public int id;
        public String gcm_id;
        public int gcm_type;
        public String device_id;
        public int device_type;
        public String created_at;
        public String updated_at;
    }
}
