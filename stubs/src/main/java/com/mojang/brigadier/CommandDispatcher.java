// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a command line and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";

    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(new StringReader(input), source); }

    /** Parses the whole input against the tree (only nodes the source may use) and runs the command found. */
    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>(), null, 0);
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.get(0);
            }
            throw parse.reader.error(parse.depth == 0 ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT);
        }
        if (parse.command == null) {
            throw parse.reader.error(UNKNOWN_COMMAND);
        }
        return parse.command.run(new CommandContext<>(source, input.getString(), parse.args, parse.command));
    }

    private record Parse<S>(StringReader reader, Map<String, Object> args, Command<S> command, int depth,
                            List<CommandSyntaxException> errors) {
        /** Better: consumed all the input, then: has no errors. */
        boolean betterThan(Parse<S> other) {
            if (reader.canRead() != other.reader.canRead()) {
                return !reader.canRead();
            }
            return errors.isEmpty() && !other.errors.isEmpty();
        }
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source,
                                Map<String, Object> args, Command<S> command, int depth) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(original);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (child instanceof ArgumentCommandNode) {
                    childArgs.put(child.getName(), value);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> result;
            // Redirects are never followed here: parsing goes on only into the child's own
            // children, while Brigadier continues at a node's redirect target, so input that goes
            // past a redirecting node is left unparsed in this stub.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, source, childArgs, child.getCommand(), depth + 1);
            } else {
                result = new Parse<>(reader, childArgs, child.getCommand(), depth + 1, List.of());
            }
            if (best == null || result.betterThan(best)) {
                best = result;
            }
        }
        return best != null ? best : new Parse<>(new StringReader(original), args, command, depth, errors);
    }
}
