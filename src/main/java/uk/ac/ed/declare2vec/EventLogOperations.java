/*
 * Loads event logs from XES or MXML files, writes logs as XES, and rewrites each event's
 * non-standard attributes so their names carry that event's occurrence number within its trace.
 * The three static methods share no state and can be called in any order.
 */
package uk.ac.ed.declare2vec;

import java.awt.FileDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.deckfour.xes.classification.XEventClass;
import org.deckfour.xes.in.XMxmlParser;
import org.deckfour.xes.in.XParser;
import org.deckfour.xes.in.XesXmlParser;
import org.deckfour.xes.info.XLogInfo;
import org.deckfour.xes.info.XLogInfoFactory;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.deckfour.xes.out.XesXmlSerializer;

public class EventLogOperations
{

	public static void addAttributePositionInformationToLog(XLog log, boolean keepOriginals, int maxAuto)
	{

		XLogInfo xLogInfo = XLogInfoFactory.createLogInfo(log);
		HashSet<String> removals;
		for (XTrace t : log) {

			// The per-class counter is rebuilt for every trace, so occurrence numbers restart at 1
			// in each trace.
			HashMap<XEventClass, Integer> eventClasses = new HashMap<XEventClass, Integer>();
			for (XEvent e : t) {
				XEventClass eC = xLogInfo.getEventClasses().getClassOf(e);

				// For the first event of a class, 1 is stored, read back as i = 1, then raised to
				// 2, so the second event of that class gets i = 2.
				if (!eventClasses.containsKey(eC))
					eventClasses.put(eC, 1);
				int i = eventClasses.get(eC);
				eventClasses.put(eC, i + 1);

				HashMap<String, XAttribute> values = new HashMap<String, XAttribute>();
				removals = new HashSet<String>();
				for (String attribute : e.getAttributes().keySet()) {
					// Name, timestamp and lifecycle keys are never renamed or removed.
					if (!attribute.equals("concept:name") && !attribute.equals("time:timestamp") && !attribute.equals("lifecycle:transition")) {
						String value = e.getAttributes().get(attribute).toString();
						// A maxAuto of 0 means no limit. With maxAuto = 2, the third event of a
						// class gets no copies, yet its originals are still removed when
						// keepOriginals is false. A negative maxAuto adds no copies at all.
						if ((maxAuto == 0) || ((maxAuto > 0) && (i <= maxAuto))) {
							XAttributeLiteralImpl impl = new XAttributeLiteralImpl(attribute + "_" + i, value);
							values.put(attribute + "_" + i, impl);
						}
						removals.add(attribute);
					}
				}
				// Copies are collected in a separate map first, so the event's attribute map is
				// not changed while its keys are being iterated.
				for (String s : values.keySet()) {
					e.getAttributes().put(s, values.get(s));
				}
				if (!keepOriginals) {
					for (String s : removals)
						e.getAttributes().remove(s);
				}
			}
		}
	}

	public static XLog loadEventLog(String file)
			throws Exception
	{
		if (file.equals("")) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(null, "Please select an event log (.mxml/.xes file).");

			FileDialog fd = new FileDialog(frame, "Choose a file", FileDialog.LOAD);
			fd.setDirectory("");
			fd.setFile("*.*");
			fd.setVisible(true);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			file = fd.getDirectory() + File.separatorChar + fd.getFile();
			// releases the frame and the dialog it owns
			frame.dispose();
		}

		File toHandle = new File(file);
		XLog logIn;
		// Any name containing ".xes" goes to the XES parser. Every other file is parsed as MXML,
		// and only the first log it yields is returned.
		if (toHandle.getName().contains(".xes")) {
			XParser parser = new XesXmlParser();
			List<XLog> logs = parser.parse(toHandle);
			logIn = logs.get(0);
		} else {
			XParser parser = new XMxmlParser();
			List<XLog> logs = parser.parse(toHandle);
			logIn = logs.get(0);
		}
		return logIn;
	}

	public static void writeEventLog(XLog log, String fileLocation)
			throws Exception
	{
		XesXmlSerializer xxs = new XesXmlSerializer();
		FileOutputStream fos = new FileOutputStream(new File(fileLocation));
		xxs.serialize(log, fos);
	}
}
