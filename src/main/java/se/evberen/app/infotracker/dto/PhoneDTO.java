/*
 * Mutable holder for a list of PhoneRowDTO. The list stays null until setPhoneList is called.
 */
package se.evberen.app.infotracker.dto;

import java.util.List;

public class PhoneDTO {
    private List<PhoneRowDTO> phoneList;

    public List<PhoneRowDTO> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<PhoneRowDTO> phoneList) {
        this.phoneList = phoneList;
    }
}
