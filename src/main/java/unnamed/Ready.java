package unnamed;

/**
 * Implemented by objects that can say whether they can work at this moment.
 */
public interface Ready {

    /**
     * check if the object can work now!
     *
     * @return true if can work else return false.
     */
    public boolean isReady();

}
