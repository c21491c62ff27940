package net.zenvanor.vortexgens.database;

import java.math.BigInteger;

import lombok.Data;

/** Stored output of one virtual entry of one generator; the amount is kept as text. */
@Data
public class VirtualGeneratorStorageEntity {

    private Long id;
    private Long generatorId;
    private String entryId;
    private String amount = "0";
    private double pendingRemainder;

    public BigInteger amount() {
        return new BigInteger(amount);
    }

    public void amount(BigInteger amount) {
        this.amount = amount.toString();
    }

    public double pendingRemainder() {
        return pendingRemainder;
    }
}
