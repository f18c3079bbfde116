/*
 * Getters for a located position: latitude, longitude, address and radius.
 */
package ideal.pet.discovery.ui.a;

public interface LocationInfo {
    public double getLatitude();

    public double getLongitude();

    public String getAddress();

    public double getRadius();
}
