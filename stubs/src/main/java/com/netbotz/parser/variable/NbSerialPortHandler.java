/* Stand-in for the bot protocol's serial port handler variable: a device handler attached to a port. */
package com.netbotz.parser.variable;

public class NbSerialPortHandler extends Variable {
	private final String portId;
	private final String handlerClassId;

	public NbSerialPortHandler(String id, String portId, String handlerClassId) {
		setId(id);
		this.portId = portId;
		this.handlerClassId = handlerClassId;
	}

	public boolean isSerialPort(NbSerialPort port) {
		return port != null && portId.equals(port.getId());
	}

	public boolean isHandlerClass(NbSerialPortHandlerCls cls) {
		return cls != null && handlerClassId.equals(cls.getId());
	}
}
