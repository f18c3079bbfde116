package ideal.pet.community.model;

/**
 * A birthday picked on a DatePicker (months from 0). current* is the date the picker opened on,
 * pending* the date just picked, and year, month and day the last one accepted.
 */
public class BirthDate {
    public int year;
    public int month;
    public int day;
    public int pendingYear;
    public int pendingMonth;
    public int pendingDay;
    public int currentYear;
    public int currentMonth;
    public int currentDay;

    /**
     * A birthday can't lie after the date the picker opened on.
     */
    public boolean isValid() {
        if (pendingYear != currentYear) {
            return pendingYear < currentYear;
        }
        if (pendingMonth != currentMonth) {
            return pendingMonth < currentMonth;
        }
        return pendingDay <= currentDay;
    }
}
