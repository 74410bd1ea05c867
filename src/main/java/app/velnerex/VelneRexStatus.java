package app.velnerex;

/**
 * Parsed from the codes A, P, C, D, R, W and Q respectively.
 */
public enum VelneRexStatus {
	APPROVED,
	PENDING,
	CLOSED,
	DELETE,
	REJECT,
	WAIT,
    IN_QUEUE
}
