/*
 * Part of the stand-in for the clinic chain's backend server (see ClinicBackend): the account
 * endpoints. Users log in with their phone number and password, register (with their own first family
 * record, named "自己"), change their password and edit their profile; avatars come from the avatar
 * table. Tables: users, families, avatars (follows and favourites are only counted here).
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class AccountApi {

	static void register(ClinicBackend b) {
		b.register("userController.login", p -> {
			Map<String, Object> user = b.find("users", "phoneNumber", p.get("PhoneNumber"));
			if (user == null || !String.valueOf(user.get("pwd")).equals(p.get("Pwd"))) {
				return ClinicBackend.fail("300");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("id", ClinicBackend.intOf(user, "id"));
			data.put("familyId", ClinicBackend.intOf(user, "familyId"));
			return ClinicBackend.ok(data);
		});

		b.register("userController.register", p -> {
			String phone = p.get("PhoneNumber");
			String pwd = p.get("Pwd");
			if (phone == null || phone.equals("") || pwd == null || pwd.equals("")) {
				return ClinicBackend.answer("400", "", "号码和密码不能为空");
			}
			if (b.find("users", "phoneNumber", phone) != null) {
				return ClinicBackend.answer("300", "", "该号码已注册");
			}
			int id = b.nextId("users");
			Map<String, Object> self = new LinkedHashMap<String, Object>();
			self.put("id", b.nextId("families"));
			self.put("userId", id);
			self.put("name", "自己");
			self.put("gender", 0);
			self.put("relation", "本人");
			b.table("families").add(self);
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("id", id);
			user.put("phoneNumber", phone);
			user.put("pwd", pwd);
			user.put("familyId", self.get("id"));
			user.put("nickName", "");
			user.put("birthDay", "");
			user.put("gender", 0);
			user.put("avatarId", 0);
			user.put("location", "");
			b.table("users").add(user);
			return ClinicBackend.answer("200", id, "注册成功");
		});

		b.register("userController.validatePhone", p ->
				b.find("users", "phoneNumber", p.get("phoneNumber")) != null
						? ClinicBackend.answer("300", "", "该号码已注册") : ClinicBackend.ok(""));

		b.register("userController.getUsertInfo", p -> {
			Map<String, Object> user = b.find("users", "id", p.get("id"));
			if (user == null) {
				return ClinicBackend.fail("300");
			}
			Map<String, Object> avatar = b.find("avatars", "id", user.get("avatarId"));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("nickName", user.get("nickName"));
			data.put("birthDay", user.get("birthDay"));
			data.put("gender", ClinicBackend.intOf(user, "gender"));
			data.put("avatar", avatar == null ? null : avatar.get("picUrl"));
			data.put("avtarId", ClinicBackend.intOf(user, "avatarId"));
			data.put("location", user.get("location"));
			data.put("follows", b.findAll("follows", "userId", user.get("id")).size());
			data.put("collections", b.findAll("favourites", "userId", user.get("id")).size());
			return ClinicBackend.ok(data);
		});

		b.register("userController.updatePassWord", p -> {
			String phone = p.get("phoneNumber");
			Map<String, Object> user = phone == null || phone.equals("")
					? b.find("users", "id", p.get("id")) : b.find("users", "phoneNumber", phone);
			if (user == null || p.get("newPassWord") == null || p.get("newPassWord").equals("")) {
				return ClinicBackend.fail("300");
			}
			// A logged-in user (id other than "0") who gives the old password must give the right one.
			String old = p.get("oldPassWord");
			if (p.get("id") != null && !p.get("id").equals("0") && old != null && !old.equals("")
					&& !old.equals(String.valueOf(user.get("pwd")))) {
				return ClinicBackend.ok(-1);
			}
			user.put("pwd", p.get("newPassWord"));
			return ClinicBackend.ok(1);
		});

		b.register("userController.save", p -> {
			Map<String, Object> user = b.find("users", "id", p.get("id"));
			if (user == null) {
				return ClinicBackend.fail("300");
			}
			if (p.get("nickName") != null) {
				user.put("nickName", p.get("nickName"));
			}
			if (b.find("avatars", "id", p.get("avId")) != null) {
				user.put("avatarId", ClinicBackend.intOf(p, "avId"));
			}
			if (p.get("gender") != null && !p.get("gender").equals("")) {
				user.put("gender", ClinicBackend.intOf(p, "gender"));
			}
			if (p.get("birthDay") != null && !p.get("birthDay").equals("")) {
				user.put("birthDay", p.get("birthDay"));
			}
			if (p.get("address") != null) {
				user.put("location", p.get("address"));
			}
			// The own family record ("自己") describes the same person.
			Map<String, Object> self = b.find("families", "id", user.get("familyId"));
			if (self != null) {
				self.put("gender", user.get("gender"));
				if (!String.valueOf(user.get("birthDay")).equals("")) {
					self.put("age", user.get("birthDay"));
				}
			}
			return ClinicBackend.ok(1);
		});

		b.register("avatarController.getAvatarList", p -> ClinicBackend.ok(b.table("avatars")));
	}
}
