package stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.javacord.api.DiscordApi;
import org.javacord.api.entity.channel.ChannelCategory;
import org.javacord.api.entity.channel.PrivateChannel;
import org.javacord.api.entity.channel.ServerTextChannel;
import org.javacord.api.entity.channel.ServerVoiceChannel;
import org.javacord.api.entity.message.MessageAuthor;
import org.javacord.api.entity.message.embed.EmbedBuilder;
import org.javacord.api.entity.permission.PermissionState;
import org.javacord.api.entity.permission.PermissionType;
import org.javacord.api.entity.permission.Permissions;
import org.javacord.api.entity.permission.Role;
import org.javacord.api.entity.server.Server;
import org.javacord.api.entity.user.User;
import org.javacord.api.event.channel.server.ServerChannelDeleteEvent;
import org.javacord.api.event.message.MessageCreateEvent;
import org.javacord.api.listener.GloballyAttachableListener;
import org.javacord.api.listener.channel.server.ServerChannelDeleteListener;
import org.javacord.api.listener.message.MessageCreateListener;

/**
 * Stand-in for Discord's service, not Discord: one server in memory with a text channel, an AFK
 * voice channel, its members, and the channels the bot makes. The bot reaches it through
 * javacord-api's interfaces, answered by java.lang.reflect.Proxy: a called member runs the public
 * method of the same name and parameters on the object behind it, a default method runs as
 * written, and anything else is unsupported. Once the bot disconnects, its calls are refused.
 */
public class Discord {
    static Discord current;

    private final String token;
    private final Member bot = new Member("ProxBot");
    public final Map<String, Member> members = new LinkedHashMap<>();
    public final List<Chan> channels = new ArrayList<>();
    private final Chan text = new Chan("general", ServerTextChannel.class, null);
    private final List<Object> listeners = new ArrayList<>();
    private final Map<Object, Object> proxies = new HashMap<>();
    private final Map<Object, Object> backings = new IdentityHashMap<>();
    private boolean connected;

    public Discord(String token, String... names) {
        this.token = token;
        for (String name : names) members.put(name, new Member(name));
        channels.add(new Chan("AFK", ServerVoiceChannel.class, null));
        current = this;
    }

    /** The one proxy of an entity, so that equal entities are the same object to the bot. */
    <T> T proxy(Class<T> type, Object backing) {
        return type.cast(proxies.computeIfAbsent(backing, b -> wrap(type, b)));
    }

    private <T> T wrap(Class<T> type, Object backing) {
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0] : method.invoke(backing, args);
            }
            if (!connected && !(backing instanceof Perms)) throw new IllegalStateException("Not connected to Discord");
            Method own;
            try {
                own = backing.getClass().getMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                if (method.isDefault()) return InvocationHandler.invokeDefault(self, method, args);
                throw new UnsupportedOperationException(method.toString());
            }
            own.setAccessible(true);
            try {
                return own.invoke(backing, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        backings.put(proxy, backing);
        return type.cast(proxy);
    }

    /** A builder's delegate: keeps what is set on it and hands that on at create, build or login. */
    record Builder(Map<String, Object> set, Function<Map<String, Object>, Object> finish) implements InvocationHandler {
        static <T> T of(Class<T> type, Function<Map<String, Object>, Object> finish) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Builder(new HashMap<>(), finish)));
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            if (method.getName().matches("create|build|login")) return finish.apply(set);
            if (method.getName().equals("setState")) set.put(args[0].toString(), args[1]);
            else if (args != null) set.put(method.getName(), args.length == 1 ? args[0] : args);
            return null;
        }
    }

    /** Permissions as a PermissionsBuilder set them. */
    public record Perms(Map<String, Object> set) {
        public PermissionState getState(PermissionType type) {
            return (PermissionState) set.getOrDefault(type.toString(), PermissionState.UNSET);
        }

        public long getAllowedBitmask() {
            return Arrays.stream(PermissionType.values()).filter(t -> getState(t) == PermissionState.ALLOWED).mapToLong(PermissionType::getValue).sum();
        }
    }

    CompletableFuture<Object> login(String given) {
        if (!token.equals(given)) return CompletableFuture.failedFuture(new IllegalStateException("401: Unauthorized"));
        connected = true;
        Console.print("[discord] the bot is online");
        return CompletableFuture.completedFuture(proxy(DiscordApi.class, new Api()));
    }

    Object create(Class<?> type, Map<String, Object> set) {
        Chan channel = new Chan((String) set.get("setName"), type, (Chan) backings.get(set.get("setCategory")));
        channel.overwrite = (Object[]) set.get("addPermissionOverwrite");
        channels.add(channel);
        Console.print("[discord] created " + channel);
        return CompletableFuture.completedFuture(channel.proxied());
    }

    private void remove(Chan channel) {
        channels.remove(channel);
        members.values().stream().filter(m -> m.voice == channel).forEach(m -> m.voice = null);
        Console.print("[discord] deleted " + channel.name);
    }

    private <L> void dispatch(Class<L> type, Consumer<L> call) {
        for (Object listener : new ArrayList<>(listeners)) {
            try {
                if (type.isInstance(listener)) call.accept(type.cast(listener));
            } catch (RuntimeException e) {
                Console.print("[discord] a listener failed: " + e);
            }
        }
    }

    private Chan channel(String name) {
        return channels.stream().filter(c -> c.name.equalsIgnoreCase(name)).findFirst().orElseThrow();
    }

    /** A member (a webhook for null) writes in the server's text channel, or to the bot by DM. */
    public void say(String member, boolean dm, String content) {
        Member author = members.get(member);
        if (member != null && author == null) throw new NoSuchElementException("No member " + member);
        Event event = new Event(author, dm ? author.dm : text, content);
        dispatch(MessageCreateListener.class, l -> l.onMessageCreate(wrap(MessageCreateEvent.class, event)));
    }

    public void voice(String member, String channel) {
        members.get(member).moveTo(channel(channel));
    }

    /** A server admin deletes a channel. */
    public void deleteChannel(String name) {
        Chan channel = channel(name);
        remove(channel);
        dispatch(ServerChannelDeleteListener.class, l -> l.onServerChannelDelete(wrap(ServerChannelDeleteEvent.class, new Event(null, channel, null))));
    }

    public void list() {
        for (Chan c : channels) {
            if (c.type == ServerVoiceChannel.class) {
                Console.print(c + ": " + members.values().stream().filter(m -> m.voice == c).map(m -> m.name).collect(Collectors.joining(", ")));
            }
        }
    }

    // What the Server interface answers.

    public List<Object> getChannelCategories() {
        return channels.stream().filter(c -> c.type == ChannelCategory.class).map(Chan::proxied).toList();
    }

    public CompletableFuture<Void> kickUserFromVoiceChannel(User user) {
        ((Member) backings.get(user)).moveTo(null);
        return CompletableFuture.completedFuture(null);
    }

    public Role getEveryoneRole() {
        return proxy(Role.class, "@everyone");
    }

    /** The bot's connection, as DiscordApi answers it. */
    class Api {
        public User getYourself() {
            return proxy(User.class, bot);
        }

        public long getClientId() {
            return bot.id;
        }

        /**
         * No listener managers come back, only an empty list; disconnect drops all listeners at
         * once.
         */
        public Object addListener(GloballyAttachableListener listener) {
            listeners.add(listener);
            return List.of();
        }

        public Set<Server> getServers() {
            return Set.of(proxy(Server.class, Discord.this));
        }

        public CompletableFuture<Object> getUserById(long id) {
            return members.values().stream().filter(m -> m.id == id).findFirst().map(m -> CompletableFuture.completedFuture((Object) proxy(User.class, m)))
                    .orElse(CompletableFuture.failedFuture(new NoSuchElementException("Unknown user " + id)));
        }

        public CompletableFuture<Void> disconnect() {
            connected = false;
            listeners.clear();
            Console.print("[discord] the bot is offline");
            return CompletableFuture.completedFuture(null);
        }
    }

    /** A member of the server; the id comes from the name, so it stays the same at every start. */
    public class Member {
        public final String name;
        public final long id;
        public Chan voice;
        /** Set by a test: a DM to this member can't be opened, as when the connection drops. */
        public boolean unreachable;
        private final Chan dm;

        Member(String name) {
            this.name = name;
            // Discord's ids are snowflakes that carry a creation time; these are 100000 plus the
            // name's hash code cut to its low 28 bits.
            this.id = 100000 + (name.hashCode() & 0xFFFFFFFL);
            this.dm = new Chan("DM to " + name, PrivateChannel.class, null);
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDiscriminator() {
            return "0000";
        }

        public boolean isConnected(ServerVoiceChannel channel) {
            return voice == backings.get(channel);
        }

        public Optional<Object> getConnectedVoiceChannel(Server server) {
            return Optional.ofNullable(voice).map(Chan::proxied);
        }

        /**
         * Any existing channel is accepted even for a member in no voice channel, which Discord
         * refuses for a user not connected to voice.
         */
        public CompletableFuture<Void> move(ServerVoiceChannel channel) {
            Chan target = (Chan) backings.get(channel);
            if (!channels.contains(target)) return CompletableFuture.failedFuture(new NoSuchElementException("Unknown Channel"));
            moveTo(target);
            return CompletableFuture.completedFuture(null);
        }

        public CompletableFuture<Object> openPrivateChannel() {
            return unreachable ? CompletableFuture.failedFuture(new IllegalStateException("Cannot open a DM")) : CompletableFuture.completedFuture(dm.proxied());
        }

        void moveTo(Chan channel) {
            if (voice != channel) Console.print("[discord] " + name + (channel == null ? " left voice" : " is in " + channel.name));
            voice = channel;
        }
    }

    /** A channel: the text channel, a DM, a category or a voice channel. */
    public class Chan {
        public final String name;
        public final Class<?> type;
        public final Chan category;
        /** The permission overwrite it was made with: the role, then its permissions. */
        public Object[] overwrite;

        Chan(String name, Class<?> type, Chan category) {
            this.name = name;
            this.type = type;
            this.category = category;
        }

        Object proxied() {
            return Discord.this.proxy(type, this);
        }

        public String getName() {
            return name;
        }

        public Server getServer() {
            return proxy(Server.class, Discord.this);
        }

        public Optional<Object> getCategory() {
            return Optional.ofNullable(category).map(Chan::proxied);
        }

        public List<Object> getChannels() {
            return channels.stream().filter(c -> c.category == this).map(Chan::proxied).toList();
        }

        public Set<Object> getConnectedUsers() {
            return members.values().stream().filter(m -> m.voice == this).map(m -> proxy(User.class, m)).collect(Collectors.toSet());
        }

        /**
         * The reason is dropped; Discord keeps it in the audit log.
         */
        public CompletableFuture<Void> delete(String reason) {
            // The bot's own deletions are not sent back to it as events.
            remove(this);
            return CompletableFuture.completedFuture(null);
        }

        /**
         * Only the embed's title is printed; its description, fields and the rest of what Discord
         * would show are dropped.
         */
        public CompletableFuture<Object> sendMessage(EmbedBuilder embed) {
            Builder delegate = (Builder) Proxy.getInvocationHandler(embed.getDelegate());
            Console.print("[discord] " + name + ": " + delegate.set().get("setTitle"));
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public String toString() {
            return name + (category == null ? "" : " in " + category.name) + (overwrite == null ? ""
                    : " (" + overwrite[0] + " denied " + ((Permissions) overwrite[1]).getDeniedPermissions() + ")");
        }
    }

    /** A message from a member or a webhook, or a deleted channel. */
    class Event {
        private final Member author;
        private final Chan channel;
        private final String content;

        Event(Member author, Chan channel, String content) {
            this.author = author;
            this.channel = channel;
            this.content = content;
        }

        public String getMessageContent() {
            return content;
        }

        public MessageAuthor getMessageAuthor() {
            return wrap(MessageAuthor.class, this);
        }

        public Object getChannel() {
            return channel.proxied();
        }

        public boolean isServerMessage() {
            return channel == text;
        }

        public boolean isUser() {
            return author != null;
        }

        public Optional<Object> asUser() {
            return Optional.ofNullable(author).map(m -> proxy(User.class, m));
        }
    }
}
