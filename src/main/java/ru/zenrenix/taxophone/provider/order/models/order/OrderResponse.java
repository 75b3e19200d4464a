/*
 * Wraps the server's answer to a new order: the answer code and the new order's id. The code is
 * mapped to outcomes: 0 success, 1 bad data, 2 crews busy, 3 no crews. Code -1, for an unreached
 * server, and any other code make every check return false.
 */
package ru.zenrenix.taxophone.provider.order.models.order;

/**
 * The server's answer to a new order: its code (-1 when the server was not reached) and the id
 * of the order created.
 */
public class OrderResponse {
    private static final int OK = 0;
    private static final int DATA_ERROR = 1;
    private static final int CREWS_BUSY = 2;
    private static final int NO_CREWS = 3;

    private final int code;
    private final Long orderId;

    public OrderResponse(int code, Long orderId) {
        this.code = code;
        this.orderId = orderId;
    }

    public boolean isSuccess() {
        return code == OK;
    }

    public Long getOrderId() {
        return orderId;
    }

    /**
     * Checks the same code as isSuccess, so the two always agree.
     */
    public boolean isCrewAvailable() {
        return code == OK;
    }

    public boolean isCrewUnavailable() {
        return code == CREWS_BUSY;
    }

    public boolean isCrewsNotFound() {
        return code == NO_CREWS;
    }

    public boolean isDataError() {
        return code == DATA_ERROR;
    }
}
