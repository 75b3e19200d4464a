package ru.zenrenix.taxophone.provider.address;

/**
 * The parts of an address query: city, street and house number. Each starts null until it is
 * set.
 */
public class AddressLabels {

    private String city;
    private String street;
    private String house;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

}
