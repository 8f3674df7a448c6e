/*
 * Declares get, add and update of an Integer sequence keyed by a machine name.
 */
package com.hd.supermarket.service;

public interface ISqliteSequenceService {
    Integer getConsumeMachineSeq(String machineName);

    Integer addConsumeMachineSeq(String machineName);

    Integer updateConsumeMachineSeq(Integer maxNo, String name);
}
