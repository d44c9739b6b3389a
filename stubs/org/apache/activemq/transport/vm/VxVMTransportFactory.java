/*
 * Stand-in: ActiveMQ ships no VxVMTransportFactory, which ProducerClass registers for "vm".
 * It hands every vm:// transport on to ActiveMQ's own VMTransportFactory.
 */
package org.apache.activemq.transport.vm;

public class VxVMTransportFactory extends VMTransportFactory {
}
