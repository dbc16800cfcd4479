package com.fs.dev.post;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test helper: runs a program's main in a child JVM, in a folder with its own global_config.xml. */
public class ChildJvm {
	public final Process process;
	public final Path log;

	private ChildJvm(Process process, Path log) {
		this.process = process;
		this.log = log;
	}

	/** The project's global_config.xml less the lines of the dropped names, with extra before the end. */
	public static String config(String extra, String... dropped) throws Exception {
		StringBuilder text = new StringBuilder();
		for (String line : Files.readAllLines(Path.of("global_config.xml"))) {
			if (Arrays.stream(dropped).anyMatch(name -> line.contains("<" + name))) continue;
			if (line.startsWith("</config>")) text.append(extra).append('\n');
			text.append(line).append('\n');
		}
		return text.toString();
	}

	public static ChildJvm start(String config, List<String> options, String mainClass, String... args) throws Exception {
		Path dir = Files.createTempDirectory("post");
		Files.writeString(dir.resolve("global_config.xml"), config);
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(options);
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		Path log = dir.resolve("output.log");
		return new ChildJvm(new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start(), log);
	}

	/** Everything the program printed, once it has ended (it is stopped after a minute). */
	public static String run(String config, List<String> options, String mainClass, String... args) throws Exception {
		ChildJvm child = start(config, options, mainClass, args);
		if (!child.process.waitFor(60, TimeUnit.SECONDS)) child.process.destroyForcibly().waitFor();
		return child.output();
	}

	public String output() throws Exception {
		return Files.readString(log);
	}
}
