package net.sydelor.androidsoccercenter.common

/*
    On RxEvent

    RxEvent is the event for listen-subscriber.
*/
class RxEvent {
    /**
     * Empty marker classes; listeners match on the class alone, so they carry no data.
     */
    class TeamChange
    class DataChange
}
