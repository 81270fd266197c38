package ins.luk.projecttimetable.ui;

/**
 * Callback for the hosting Activity to make it update the displays to a new week
 */
interface weekChanged {
    /**
     * WeekActivity recreates itself here. TaskViewDetailActivity ignores the call.
     */
    public void weekChanged();
}
