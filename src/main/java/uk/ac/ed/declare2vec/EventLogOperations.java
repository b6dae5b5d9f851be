package uk.ac.ed.declare2vec;

import java.awt.FileDialog;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EventLogOperations
{

	public static void addAttributePositionInformationToLog(org.deckfour.xes.model.XLog log, boolean keepOriginals, int maxAuto)
	{

		// Event classes are computed once for the whole log and shared by all traces.
		org.deckfour.xes.info.XLogInfo xLogInfo = org.deckfour.xes.info.XLogInfoFactory.createLogInfo(log);
		HashSet<String> removals;
		HashSet<String> globalRemovals = new HashSet<String>();
		for (org.deckfour.xes.model.XTrace t : log) {

			HashMap<org.deckfour.xes.classification.XEventClass, Integer> eventClasses = new HashMap<org.deckfour.xes.classification.XEventClass, Integer>();
			for (org.deckfour.xes.model.XEvent e : t) {
				org.deckfour.xes.classification.XEventClass eC = xLogInfo.getEventClasses().getClassOf(e);

				if (!eventClasses.containsKey(eC))
					eventClasses.put(eC, Integer.valueOf(1));
				// i is the 1-based count of this event's class so far in the trace. The second
				// event of a class turns attribute x into x_2.
				int i = ((Integer) eventClasses.get(eC)).intValue();
				eventClasses.put(eC, Integer.valueOf(i + 1));

				java.util.HashMap<String, org.deckfour.xes.model.XAttribute> values = new java.util.HashMap<String, org.deckfour.xes.model.XAttribute>();
				removals = new HashSet<String>();
				for (String attribute : e.getAttributes().keySet()) {
					// The name, timestamp and lifecycle attributes are never renamed or removed.
					if (!attribute.equals("concept:name") && !attribute.equals("time:timestamp") && !attribute.equals("lifecycle:transition")) {
						String value = ((org.deckfour.xes.model.XAttribute)e.getAttributes().get(attribute)).toString();
						// maxAuto 0 means no limit, and a positive value copies only the first
						// maxAuto occurrences. Originals are still removed when keepOriginals is
						// false.
						if ((maxAuto == 0) || ((maxAuto > 0) && (i <= maxAuto))) {
							org.deckfour.xes.model.impl.XAttributeLiteralImpl impl = new org.deckfour.xes.model.impl.XAttributeLiteralImpl(attribute + "_" + i, value);
							values.put(attribute + "_" + i, impl);
						}
						removals.add(attribute);
					}
				}
				// The new attributes are added after the key loop, so the map is not changed while
				// it is being iterated.
				for (String s : values.keySet()) {
					e.getAttributes().put(s, (org.deckfour.xes.model.XAttribute)values.get(s));
				}
				if (!keepOriginals) {
					for (String s : removals)
						e.getAttributes().remove(s);
				}
				globalRemovals.addAll(removals);
			}
		}
	}

	public static org.deckfour.xes.model.XLog loadEventLog(String file)
			throws Exception
	{
		// An empty path opens a file chooser instead.
		if (file.equals("")) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(null, "Please select an event log (.mxml/.xes file).");

			FileDialog fd = new FileDialog(frame, "Choose a file", 0);
			fd.setDirectory("");
			fd.setFile("*.*");
			fd.setVisible(true);
			frame.setDefaultCloseOperation(3);
			file = fd.getDirectory() + File.separatorChar + fd.getFile();
			// releases the frame and the dialog it owns
			frame.dispose();
		}

		java.io.File toHandle = new java.io.File(file);
		org.deckfour.xes.model.XLog logIn;
		// Any name containing ".xes" is parsed as XES, and everything else as MXML. Only the first
		// log in the file is returned.
		if (toHandle.getName().contains(".xes")) {
			org.deckfour.xes.in.XParser parser = new org.deckfour.xes.in.XesXmlParser();
			List<org.deckfour.xes.model.XLog> logs = parser.parse(toHandle);
			logIn = (org.deckfour.xes.model.XLog)logs.get(0);
		} else {
			org.deckfour.xes.in.XParser parser = new org.deckfour.xes.in.XMxmlParser();
			List<org.deckfour.xes.model.XLog> logs = parser.parse(toHandle);
			logIn = (org.deckfour.xes.model.XLog)logs.get(0);
		}
		return logIn;
	}

	public static void writeEventLog(org.deckfour.xes.model.XLog log, String fileLocation)
			throws Exception
	{
		org.deckfour.xes.out.XesXmlSerializer xxs = new org.deckfour.xes.out.XesXmlSerializer();
		java.io.FileOutputStream fos = new java.io.FileOutputStream(new java.io.File(fileLocation));
		xxs.serialize(log, fos);
	}
}
