// Stand-in for Fabric Loader's launcher. As a Java agent (-javaagent:this jar) it applies the
// @Accessor methods of every mixin config that a fabric.mod.json on the classpath names, when
// their target class loads; launch() then calls every "main" entrypoint, then every "client" one.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLoader {
	private static final Logger LOGGER = LoggerFactory.getLogger("loader");
	private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
	private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";

	/** The ids of the loaded mods, in classpath order. */
	public static final List<String> MOD_IDS = new ArrayList<>();

	private StandInLoader() {}

	public static void premain(String args, Instrumentation instrumentation) throws IOException {
		// Target class, as an internal name, to the mixin interfaces that apply to it.
		Map<String, List<ClassNode>> mixins = new HashMap<>();
		for (JsonObject mod : mods()) {
			for (JsonElement config : array(mod, "mixins")) {
				// Each entry is read as a plain config name, so an object entry with a config and
				// an environment fails here, though Fabric Loader accepts both forms.
				JsonObject json = read(config.getAsString());
				String pkg = json.get("package").getAsString();
				// All three lists are applied on every side, whereas Mixin applies the client list
				// only in a client environment and the server list only on a dedicated server.
				for (String list : List.of("mixins", "client", "server")) {
					for (JsonElement name : array(json, list)) {
						ClassNode mixin = new ClassNode();
						new ClassReader(resource((pkg + "." + name.getAsString()).replace('.', '/') + ".class")).accept(mixin, 0);
						for (Object target : (List<?>) value(mixin.invisibleAnnotations, MIXIN)) {
							mixins.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(mixin);
						}
					}
				}
			}
		}
		instrumentation.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				List<ClassNode> applied = mixins.get(name);
				try {
					return applied == null ? null : apply(bytes, applied);
				} catch (RuntimeException e) {
					LOGGER.error("could not apply mixins to {}", name, e);
					throw e;
				}
			}
		});
	}

	/** Calls every main entrypoint, then every client one. */
	public static void launch() throws ReflectiveOperationException, IOException {
		List<JsonObject> mods = mods();
		for (JsonObject mod : mods) {
			MOD_IDS.add(mod.get("id").getAsString());
		}
		for (JsonObject mod : mods) {
			for (JsonElement entry : entrypoints(mod, "main")) {
				((ModInitializer) instance(entry)).onInitialize();
			}
		}
		for (JsonObject mod : mods) {
			for (JsonElement entry : entrypoints(mod, "client")) {
				((ClientModInitializer) instance(entry)).onInitializeClient();
			}
		}
	}

	/** Adds each mixin interface to the target and implements its accessors as field getters. */
	private static byte[] apply(byte[] bytes, List<ClassNode> mixins) {
		ClassNode target = new ClassNode();
		new ClassReader(bytes).accept(target, 0);
		for (ClassNode mixin : mixins) {
			target.interfaces.add(mixin.name);
			for (MethodNode method : mixin.methods) {
				// @Accessor is kept at run time, so it is among the visible annotations.
				String field = (String) value(method.visibleAnnotations, ACCESSOR);
				// An accessor with no explicit field name is skipped here, while Mixin infers the
				// field from a getter name such as getFoo.
				if (field == null) continue;
				FieldNode node = target.fields.stream().filter(f -> f.name.equals(field)).findFirst()
						.orElseThrow(() -> new IllegalStateException("no field " + field + " in " + target.name));
				// Every accessor becomes a field getter here, while Mixin also generates setters
				// for void methods that take one argument.
				MethodNode getter = new MethodNode(Opcodes.ACC_PUBLIC, method.name, method.desc, null, null);
				getter.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
				getter.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, target.name, node.name, node.desc));
				getter.instructions.add(new InsnNode(Type.getReturnType(method.desc).getOpcode(Opcodes.IRETURN)));
				target.methods.add(getter);
			}
		}
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		target.accept(writer);
		return writer.toByteArray();
	}

	private static Object value(List<AnnotationNode> annotations, String desc) {
		if (annotations == null) return null;
		for (AnnotationNode annotation : annotations) {
			if (annotation.desc.equals(desc) && annotation.values != null) {
				// values alternates names and values; "value" is the only one read here.
				for (int i = 0; i < annotation.values.size(); i += 2) {
					if (annotation.values.get(i).equals("value")) return annotation.values.get(i + 1);
				}
			}
		}
		return null;
	}

	private static List<JsonObject> mods() throws IOException {
		List<JsonObject> mods = new ArrayList<>();
		for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
			try (InputStream in = url.openStream()) {
				mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
			}
		}
		return mods;
	}

	private static Iterable<JsonElement> entrypoints(JsonObject mod, String side) {
		return mod.has("entrypoints") ? array(mod.getAsJsonObject("entrypoints"), side) : List.of();
	}

	private static Iterable<JsonElement> array(JsonObject json, String key) {
		return json.has(key) ? json.getAsJsonArray(key) : List.of();
	}

	private static Object instance(JsonElement entry) throws ReflectiveOperationException {
		// Only a class name with a public no-argument constructor works here; Fabric Loader also
		// takes method or field references and object entries that name a language adapter.
		return Class.forName(entry.getAsString()).getConstructor().newInstance();
	}

	private static JsonObject read(String name) throws IOException {
		return JsonParser.parseString(new String(resource(name), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ClassLoader.getSystemResourceAsStream(name)) {
			if (in == null) throw new IOException("missing resource " + name);
			return in.readAllBytes();
		}
	}
}
